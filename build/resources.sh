#!/bin/bash
# Links the app's resources with the AARs' (Debian's aapt): writes R for the app, its other R packages
# and the AARs' packages, the resource package that Robolectric reads, and the AARs' classes where
# javac and surefire see them.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for kind in aar test-aar; do
  for f in $T/$kind-files/*.aar; do
    [ -f "$f" ] || continue
    d=$T/$kind/$(basename "$f" .aar); [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" || [ $? -eq 11 ]
  done
done
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/no-implicit-sources
for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
for jar in $T/test-aar/*/classes.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/test-classes; done
RES=(-S src/main/res)
PKGS=com.zendavel.media:com.lanmetro.customerportallibrary
for d in $T/aar/*; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
mkdir -p src/main/res
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" \
  --auto-add-overlay --extra-packages "$PKGS" -I $FRAMEWORK -F $T/resources.ap_
B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.zendavel.qfile
PROPS
