#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar-files/{main,test}.
#  - puts every AAR's classes.jar (and libs/*.jar) onto the class path by unzipping into target/classes (test AARs: target/test-classes)
#  - aapt (v1, Debian) links app res + every AAR res against framework-res.apk -> R.java for all packages + resource apk
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; TARGET="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

explode() {  # target/aar-files/<scope>/*.aar -> target/<dir>/<name>/
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    if [ -f "$f" ]; then unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"; fi
  done
}
explode "$TARGET/aar-files/main" "$TARGET/aar"
explode "$TARGET/aar-files/test" "$TARGET/aar-test"

unpack_classes() {  # $1 = aar dir root, $2 = destination
  mkdir -p "$2"
  for d in "$1"/*/; do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack_classes "$TARGET/aar" "$TARGET/classes"
unpack_classes "$TARGET/aar-test" "$TARGET/test-classes"

# aapt v1 (Android 10) vs. AARs built by aapt2 for a newer SDK:
#  - <id name="x"/> is aapt2-only syntax -> <item type="id" name="x"/>
#  - android:lStar exists only from API 31; Debian's framework-res.apk is API 29 -> drop that styleable entry
find "$TARGET/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d'

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$TARGET"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  RES_ARGS+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# framework-res.apk (API 29) has no foregroundServiceType "microphone" (API 30): aapt links a copy without it;
# Robolectric reads the real manifest
mkdir -p "$TARGET/aapt"; sed 's/ android:foregroundServiceType="[^"]*"//' "$BASE/src/main/AndroidManifest.xml" > "$TARGET/aapt/AndroidManifest.xml"

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$TARGET/aapt/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$TARGET/evr-resources.apk"
set +x

CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG" "$TARGET/assets"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$TARGET/assets
android_resource_apk=$TARGET/evr-resources.apk
android_custom_package=com.elnoren.evr
PROPS
