#!/bin/sh
# Unpacks the support library AARs onto the class path and makes R and the resource apk with aapt.
# Called by pom.xml (phase generate-sources): $1 project root, $2 target folder.
set -e
base="$1"; target="$2"
rm -rf "$target/aar-unpacked"; mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r"
res=""; pkgs=""
for aar in $(find "$target/aar" -name '*.aar' | sort); do
  dest="$target/aar-unpacked/$(echo "${aar#$target/aar/}" | tr '/' '_')"
  unzip -q -o "$aar" -d "$dest"
  for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF
    [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
  done
  [ -d "$dest/res" ] && res="$res -S $dest/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="${pkgs:+$pkgs:}$pkg"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
