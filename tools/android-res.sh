#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven resolved, puts their
# classes on the class path, rewrites their res/ and the app's for Debian's aapt (v1), and links
# them into R.java (the app's package, the applicationId's and each library's) and the resources
# apk that Robolectric reads.
set -euo pipefail
app_id=$1
cd "$(dirname "$0")/.."
t=target/android
rm -rf "$t/aar" "$t/res-app" target/generated-sources/r
mkdir -p "$t/aar" target/classes target/test-classes target/generated-sources/r

# aapt v1 reads the res/ that aapt2 accepts only after these rewrites.
rewrite() {
  find "$1" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)" */>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*" */>#<attr name="\1"/>#g' \
    -e 's#="@id/#="@+id/#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    {} +
}

cp -r src/main/res "$t/res-app"
rewrite "$t/res-app"
res=(-S "$t/res-app")
pkgs=$app_id
main=":$(cat "$t/aars-main.txt"):"
for aar in $(tr ':' ' ' < "$t/aars-all.txt"); do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$main" in *":$aar:"*) out=target/classes ;; *) out=target/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rewrite "$dir/res"
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml --rename-manifest-package "$app_id" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$pkgs" \
  -J target/generated-sources/r -F "$t/resources.ap_"
# The app keeps its own Manifest.java (the AndPermission bridge permission); aapt makes no second copy.
find target/generated-sources/r -name Manifest.java -delete
