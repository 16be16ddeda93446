#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aar: their jars go into target/classes,
# their res into one aapt run that writes R.java (every package) and target/res.apk.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/aapt
res=() pkgs=com.allmodulelib
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -J $t/generated-sources/aapt -F $t/res.apk --extra-packages "$pkgs"
