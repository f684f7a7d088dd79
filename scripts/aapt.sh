#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}:
# classes into target/classes (test-only AARs into target/test-classes), resources
# (rewritten where aapt 1 rejects them) into target/aar/x; then runs aapt for R and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; X=$T/aar/x; R=$T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes $R
res=() pkgs=()
for aar in $T/aar/test/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n
  if [ -e "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ $out = $T/classes ] || continue
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx com.ralvemex.loveplaylet | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --max-res-version 30 -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_ --extra-packages "$extra"
