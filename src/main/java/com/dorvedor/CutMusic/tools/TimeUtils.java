/*
 * Converts between "minutes:seconds" strings and milliseconds: "3:25" parses to 205000, and 205999
 * formats back to "3:25", dropping the leftover milliseconds and leaving seconds unpadded.
 */
package com.dorvedor.CutMusic.tools;

import android.util.Log;

public class TimeUtils {
    static public long time2miniSec(String time){
        int starts = time.lastIndexOf(":");
        String min  = time.substring(0,starts);
        String sec = time.substring(starts+1,time.length());
        return Long.parseLong(min)*60*1000+Long.parseLong(sec)*1000;
    }
    static public String minisec2time(long time){
        Log.e("MusicSelectActivity:",""+time);
        time = time/1000;
        int min  = (int) (time / 60);
        int sec = (int) (time - min*60);
        return min + ":" +sec;
    }

}
