#!/bin/bash
# Run by Maven (antrun) in target/: unpacks the AARs that copy-dependencies put in aar/main and aar/test,
# puts their classes on the class paths, makes R with Debian's aapt and the resource apk that Robolectric
# loads, and points Robolectric at them (test_config.properties).
set -e
base=$1
unpack() {
  for a in aar/$1/*.aar; do
    d=aar/$1/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF"
}
unpack main classes
unpack test test-classes
res=() pkgs=
for d in aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/stubs/assets" -J generated-sources/r --extra-packages "${pkgs#:}" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dorvedor.CutMusic\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
