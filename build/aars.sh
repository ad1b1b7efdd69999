#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR on the class path (main AARs in
# target/classes, test-only ones in target/test-classes), compiles the app's and the AARs'
# resources with aapt into R and into the resource apk that Robolectric loads, and makes the key
# store of the Graph API stand-in (stubs/), which the tests also trust.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/x/$name
  unzip -q -o "$aar" -d "$dir"
  out=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.galvora.livepollforfacebook
EOF
[ -f $T/graph-standin.p12 ] || keytool -genkeypair -alias graph -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=graph.facebook.test -ext SAN=dns:graph.facebook.test -storetype PKCS12 \
  -keystore $T/graph-standin.p12 -storepass standin -keypass standin >/dev/null 2>&1
