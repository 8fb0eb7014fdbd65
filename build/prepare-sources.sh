#!/usr/bin/env bash
# Android's build step for Maven: unpacks each AAR that the dependency plugin copied to target/aars
# (classes.jar and libs/*.jar into target/classes, res/ beside), then runs Debian's aapt over the
# app's and the libraries' resources to write every R class and the resource package that
# Robolectric reads (target/test-classes/com/android/tools/test_config.properties names it).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -e "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    # aapt1 refuses the short form <id name="x"/> that some AARs' values use
    # and, in a layout, an @id that is defined further down; and a format given to a platform attr
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=$root/src/main/assets
mkdir -p "$target/assets"; [ -d "$assets" ] && cp -r "$assets/." "$target/assets/"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$target/assets" -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.brivono.lenel.omc
PROPS

# The build's source root is a mirror of src/main/java that links each file pom.xml doesn't
# exclude: the compiler plugin's excludes reach neither Kotlin, which takes every .kt file in a
# source root, nor javac's search for the classes that a built file names.
mirror=$target/sources
rm -rf "$mirror"; mkdir -p "$mirror"
excluded=$(sed -nE 's#.*<exclude>(.*)</exclude>.*#\1#p' "$root/pom.xml")
(cd "$root/src/main/java" && find . -name '*.java' -o -name '*.kt') | while read -r f; do
  f=${f#./}
  grep -qxF "$f" <<<"$excluded" && continue
  mkdir -p "$mirror/$(dirname "$f")"
  ln -s "$root/src/main/java/$f" "$mirror/$f"
done
