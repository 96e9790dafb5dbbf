#!/usr/bin/env bash
# Runs in generate-sources. Maven has copied the AARs to target/aars; this unpacks them: their
# classes go to target/classes (the test-only androidx ones to target/test-classes), and their
# res/ and assets/ go through Debian's aapt with the app's, which writes every R class and
# target/resources.ap_. It also writes the config Robolectric reads to find both.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd); t=target; ex=$t/aar-exploded
# The AARs are consumed: the next build copies them again, so none is left over after a pom
# change. Without new ones (a rerun by hand) the last unpacked ones serve.
if [ -d $t/aars ]; then
  rm -rf "$ex"; mkdir -p "$ex"
  for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar); d=$ex/$name
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    case $name in androidx.*) out=$t/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
  done
  rm -rf $t/aars
fi
rm -rf $t/generated-sources/r
mkdir -p $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res); assets=(); pkgs=()
for d in "$ex"/*; do
  name=$(basename "$d")
  case $name in androidx.*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.cysatra.mopic
PROPS
