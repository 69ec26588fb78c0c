#!/bin/bash
# Build step run by maven-antrun-plugin in `initialize`: unpacks the AARs that maven-dependency-plugin
# copied (their classes onto the class path), runs aapt over the app's and the AARs' resources, compiles
# the R classes and writes the file through which Robolectric finds the manifest and the resources.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes

unjar() { # jar, destination: classes only; unzip exits 11 when the exclusion matches nothing
  unzip -o -q "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}
unpack() { # aar, classes destination
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -o -q "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar" "$2"; done
  touch "$dir/.done"
}

for aar in $T/aar-files/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-files/test/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# Resources. The res of these androidx libraries clash with their support twins (same names, other
# formats); their R classes are still made, from the support res.
SKIP_RES=" androidx.appcompat.appcompat androidx.core.core androidx.coordinatorlayout.coordinatorlayout "
RES_ARGS=(-S src/main/res)
PACKAGES=com.syterio.android.business:com.syterio.android.order
for aar in $T/aar-files/main/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PACKAGES=$PACKAGES:$pkg
  [[ "$SKIP_RES" == *" $name "* ]] || RES_ARGS+=(-S "$dir/res")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

rm -rf $T/r-src; mkdir -p $T/r-src
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/r-src --custom-package com.syterio.android.main --extra-packages "$PACKAGES" \
  -F $T/app.ap_
javac -nowarn --release 8 -d $T/classes $(find $T/r-src -name '*.java')

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.syterio.android.main
PROPS
