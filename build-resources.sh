#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs' classes into target/classes,
# copies the font the screens load from Debian's fonts-dejavu-core into the assets, has Debian's aapt
# build the resources apk and the R classes (one for the app and one for each AAR with
# resources), and tells Robolectric where the manifest, apk and assets lie.
# Arguments: the build directory and the folder for the generated R sources.
set -e
t=$1 gen=$2 res=() pk=
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$gen" "$t/assets"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$t/assets/Barkentina 1.otf"
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pk=${pk:+$pk:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$pk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$t/assets" \
  > "$t/test-classes/com/android/tools/test_config.properties"
