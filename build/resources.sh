#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths and
# compiles the app's resources with theirs into R (target/generated-sources/r) and
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res_args=(-S src/main/res)
packages=()
unpack() { # aar, class folder
  local name dir
  name=$(basename "$1" .aar); dir=$t/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  rm -rf "$2/META-INF"
}
for aar in $t/aars/main/*.aar; do
  unpack "$aar" $t/classes
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aars/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" $t/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I $fw -M src/main/AndroidManifest.xml "${res_args[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_ 2>&1 \
  | grep -v -e 'Invalid ID 0x00000000' -e 'has no default translation' -e '^$' || true
[ -f $t/generated-sources/r/com/mellenia/torrentsearchtool/R.java ]
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mellenia.torrentsearchtool
PROPS
# the stand-in servers' certificate, for the fixed names in stubs/hosts
if [ ! -f $t/standin.p12 ]; then
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) if ($i!="localhost") printf "%sdns:%s", (n++?",":""), $i}' stubs/hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore $t/standin.p12 -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
fi
