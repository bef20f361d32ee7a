#!/usr/bin/env bash
# Build step that Maven alone lacks for an Android app (run by exec-maven-plugin in generate-sources):
# unzips the classes of the AARs that maven-dependency-plugin copied to target/aar onto the class
# path, links the app's and the AARs' resources with Debian's aapt2 into target/resources.ap_ with
# the R classes, and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/aapt" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/aapt" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

libs=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  # androidx.test's AARs serve the tests alone
  case "$name" in monitor-*|espresso-idling-resource-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/aapt/$name.zip"
    libs+=(-R "$t/aapt/$name.zip")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # The first commit holds androidx.viewpager's R itself.
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.viewpager ]; then
    packages+=("$package")
  fi
done

aapt2 compile --dir src/main/res -o "$t/aapt/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link --auto-add-overlay --extra-packages "$extra" \
  --manifest src/main/AndroidManifest.xml -I "$framework" \
  "$t/aapt/app.zip" "${libs[@]}" \
  --java "$t/generated-sources/r" -o "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=de.ixralio.checkin.programcheckin
PROPS
