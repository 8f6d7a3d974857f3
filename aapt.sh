#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path and compiles src/main/res
# with their resources into R classes and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes target/test-classes/com/android/tools
RES=""
PKGS="me.renrofen.libdata:me.renrofen.libwidget"
for a in target/aar/*.aar; do
  d="${a%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d target/classes || [ $? = 11 ]; }
done
for a in target/aar-test/*.aar; do
  unzip -p "$a" classes.jar > "${a%.aar}.jar" && unzip -q -o "${a%.aar}.jar" -x 'META-INF/*' -d target/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$PKGS" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=me.renrofen.finance
P
