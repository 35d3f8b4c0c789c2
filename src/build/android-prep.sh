#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin):
#  1. stages src/main/java, less the files listed in src/build/not-yet-in-build.txt, in target/sources;
#  2. unzips the AARs that dependency:copy-dependencies put in target/aar (classes into target/classes,
#     test-only ones into target/test-classes) and rewrites the two aapt2-only forms in their res;
#  3. runs Debian's aapt once over the app's res and every AAR's res: R classes and target/resources.ap_;
#  4. writes the test_config.properties that Robolectric reads.
set -euo pipefail
base="$1"; framework="$2"
t="$base/target"
cd "$base"

rm -rf "$t/sources"; mkdir -p "$t/sources"
cp -r src/main/java/. "$t/sources/"
if [ -f src/build/not-yet-in-build.txt ]; then
  grep -vE '^\s*(#|$)' src/build/not-yet-in-build.txt | while read -r p; do
    (cd "$t/sources" && rm -rf $p)
  done
fi

unpack() { # $1 aar, $2 classes dir; prints the unzipped dir
  local aar="$1" out="$t/aars/$(basename "$1" .aar)"
  if [ ! -f "$out/.stamp" ] || [ "$aar" -nt "$out/.stamp" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2"
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt2 lets a layout name an id with @id/ before any @+id/ declares it; aapt does not
      find "$out/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$out/.stamp"
  fi
  echo "$out"
}

mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=(); pkgs=()
for aar in "$t"/aar/main/*.aar; do
  d=$(unpack "$aar" "$t/classes")
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/aar/all/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes" > /dev/null
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zhy.qianyan.shorthand
PROPS
