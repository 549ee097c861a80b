#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that Maven copied into
# target/aar (their classes into target/classes, test-only ones into target/test-classes) and
# links the app's and the libraries' resources with Debian's aapt, writing R and
# target/resources.ap_, the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
# Stale app classes make Dagger skip generating an injector: start both class folders anew.
rm -rf $t/classes $t/test-classes $t/aar-x $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aar-x $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  case $aar in
    */test/*) [ -e "$t/aar/main/$name.aar" ] && continue; dest=$t/test-classes ;;
    *) dest=$t/classes ;;
  esac
  x=$t/aar-x/$name
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [ $dest = $t/classes ] || continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt1 rejects aapt2's shorthand <id name="x"/>.
    { grep -rl '<id name=' "$x/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$x/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
