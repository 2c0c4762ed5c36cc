#!/usr/bin/env bash
# Build step run by Maven at 'initialize' (pom.xml, antrun): unpacks the AARs that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their classes in
# target/aar-classes and target/aar-test-classes, merges the manifests, generates R with
# Debian's aapt and writes the properties Robolectric reads to find the resources.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf "$t/aar-unpacked" "$t/aar-classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/aar-unpacked" "$t/aar-classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/android" \
  "$t/test-classes/com/android/tools"

unpack_classes() { # aar folder, classes folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && unzip -qo "$OLDPWD/$jar" -x 'META-INF/*' >/dev/null 2>&1 || true)
  done
  return 0
}

res_args=()
packages=()
for kind in main test; do
  for aar in "$t/aar/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$kind" = test ] && [ -f "$t/aar/main/$(basename "$aar")" ] && continue
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ "$kind" = main ]; then
      unpack_classes "$dir" "$t/aar-classes"
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know two aapt2-only forms
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e '/<attr .*name="android:/s# format="[^"]*"##' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    else
      unpack_classes "$dir" "$t/aar-test-classes"
    fi
  done
done

# The app's manifest plus the <application> children of the AAR manifests
python3 - "$t/android/AndroidManifest.xml" src/main/AndroidManifest.xml "$t"/aar-unpacked/*/AndroidManifest.xml <<'PY'
import re, sys
out, app, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
text = open(app).read()
package = re.search(r'package="([^"]*)"', text).group(1)
extra = ""
for lib in libs:
    m = re.search(r'<application[^>]*?(?<!/)>(.*)</application>', open(lib).read(), re.S)
    if m:
        extra += m.group(1)
text = text.replace("</application>", extra + "</application>", 1).replace("${applicationId}", package)
open(out, "w").write(text)
PY

extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$t/android/AndroidManifest.xml" -I "$framework_res" \
  -S src/main/res "${res_args[@]}" \
  -J "$t/generated-sources/r" --custom-package com.galvivik.wequiz \
  --extra-packages "$extra_packages" -F "$t/android/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$t/android/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.galvivik.wequiz
EOF
