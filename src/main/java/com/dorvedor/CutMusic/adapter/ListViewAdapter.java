/*
 * Binds a list of AudioModel to rows inflated from list_item_audio, sets each row's name and
 * duration, and wires the row's play button so that a tap calls the listener with that row's
 * position. The constructor keeps the caller's list reference, so changes the caller makes to it
 * show up once the adapter is notified.
 */
package com.dorvedor.CutMusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.model.AudioModel;

import java.util.List;

/**
 * Rows of name, duration and a play button; the button hands its row's position to the listener.
 */
public class ListViewAdapter extends BaseAdapter {
    private List<AudioModel> list;
    private Context context;
    private AudioOnClickListener audioOnClickListener;

    public ListViewAdapter(List<AudioModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setAudioOnClickListener(AudioOnClickListener audioOnClickListener) {
        this.audioOnClickListener = audioOnClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView, and only a null one is inflated. Every field
        // below must be set again because a reused row still shows its previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_audio, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.audio_name)).setText(list.get(position).getAudioName());
        ((TextView) convertView.findViewById(R.id.audio_duration)).setText(list.get(position).getAudioDuration());
        // A new listener is made on each bind so that it captures this row's position. The old
        // listener would report the row that the recycled view showed before.
        convertView.findViewById(R.id.audio_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, so taps made before setAudioOnClickListener do
                // nothing.
                if (audioOnClickListener != null) {
                    audioOnClickListener.audioPlay(position);
                }
            }
        });
        return convertView;
    }

    public interface AudioOnClickListener {
        void audioPlay(int position);
    }
}
