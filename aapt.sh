#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path and compiles src/main/res
# with their resources (and their assets, such as icon fonts) into R classes and the resource
# package that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p "${1:-target}" && T=$(cd "${1:-target}" && pwd)
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=""
rm -rf $T/assets && mkdir -p $T/assets
PKGS="me.renrofen.libdata:me.renrofen.libwidget"
for a in $T/aar/*.aar; do
  d="${a%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; }
done
for a in $T/aar-test/*.aar; do
  unzip -p "$a" classes.jar > "${a%.aar}.jar" && unzip -q -o "${a%.aar}.jar" -x 'META-INF/*' -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=me.renrofen.finance
P
