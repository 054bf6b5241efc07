#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path (target/classes),
# makes R for the app and every AAR package with Debian's aapt, the resource apk and merged assets
# that Robolectric reads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r" "$T/merged-assets" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/merged-assets" "$T/classes" "$T/test-classes/com/android/tools"
RES=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -q -o "$jar" -d "$T/classes"
    fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then
    cp -r "$d/assets/." "$T/merged-assets/"
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
if [ -d src/main/assets ]; then
  cp -r src/main/assets/. "$T/merged-assets/"
fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v '^be\.renvotro\.lomap2$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A "$T/merged-assets" -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA" 2>&1 \
  | grep -v 'libpng warning' || true
test -f "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/merged-assets
android_custom_package=be.renvotro.lomap2
PROPS
