#!/usr/bin/env bash
# Compiles the app's resources with those of the AARs that libs/ unpacked, using Debian's aapt:
# writes R.java for com.bratenix and for each library package, and the resources apk Robolectric reads.
# Usage: aapt.sh <project root> <app target dir>
set -euo pipefail
root=$1 out=$2
aars="$root/libs/target/aars"
args=() pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
