#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# resources for aapt) and runs Debian's aapt: the resource table target/resources.ap_ and the R
# classes of the app and of each library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/classes/META-INF/services" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes/META-INF/services" "$T/generated-sources/aapt" "$T/res-fix/values"
packages=
res=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x 'META-INF/services/*' -d "$T/classes" 2>/dev/null || [ $? = 11 ]
    for s in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      unzip -p "$jar" "$s" >> "$T/classes/$s"; echo >> "$T/classes/$s"
    done
  done
  if [ -d "$d/res" ]; then
    # aapt v1 takes no <id> tag and no format on an android: attribute that it already defines
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# ids that material refers to and never declares
cat > "$T/res-fix/values/ids.xml" <<'XML'
<resources>
  <item type="id" name="material_clock_period_am_button"/>
  <item type="id" name="material_timepicker_ok_button"/>
</resources>
XML
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
  -S src/main/res "${res[@]}" -S "$T/res-fix" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
  -J "$T/generated-sources/aapt" --extra-packages "$packages"
