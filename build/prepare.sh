#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin), with the pom's left-out list as $1.
#  1. unzips each AAR that maven-dependency-plugin copied to target/aars and puts its classes
#     (META-INF included) into target/classes, the test-only AARs into target/test-classes;
#  2. compiles the AARs' and the app's resources with Debian's aapt2 and links them with the
#     manifest: target/generated-sources/r (R.java of the app and of each library) and
#     target/resources.ap_; build/stable-ids.txt pins the ids that the code names by number;
#  3. writes Robolectric's test_config.properties into target/test-config;
#  4. links every file of src/main/java but the left-out ones into target/app-src, the source root.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
left_out=${1:-}
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-unpacked" "$t/res-zips" "$t/generated-sources/r" "$t/test-config/com/android/tools"

# AARs that only the tests use (Robolectric's): their classes go to target/test-classes, unlinked.
is_test_aar() { case "$1" in monitor|espresso-idling-resource) return 0;; *) return 1;; esac; }
packages=()
libzips=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest="$t/classes"; is_test_aar "$name" && dest="$t/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if ! is_test_aar "$name" && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/res-zips/$name.zip"
    fi
    touch "$dir/.done"
  fi
  is_test_aar "$name" && continue
  [ -f "$t/res-zips/$name.zip" ] && libzips+=("-R" "$t/res-zips/$name.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

rm -f "$t/res-zips/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/res-zips/app.zip"
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${libzips[@]}" -R "$t/res-zips/app.zip" "${assets[@]}" \
  --stable-ids "$base/build/stable-ids.txt" --java "$t/generated-sources/r" --extra-packages "$extra" -o "$t/resources.ap_"

cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.yixu.chenhua
PROPS

rm -rf "$t/app-src"; mkdir -p "$t/app-src"
excl="$t/left-out.txt"
printf '%s\n' "$left_out" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' | sort -u > "$excl" || true
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | comm -23 - "$excl" | while read -r f; do
    mkdir -p "$t/app-src/$(dirname "$f")"
    ln -s "$base/src/main/java/$f" "$t/app-src/$f"
  done
echo "prepare: $(find "$t/app-src" -type l | wc -l) source files in the build, $(wc -l < "$excl") left out"
