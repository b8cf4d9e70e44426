#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to
# target/aar/main/*.aar (compile+runtime scope) and target/aar/test/*.aar (test scope).
#  0. unzips each AAR to target/aar/<scope>/<name>/
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test)
#  2. compiles src/main/res merged with the AARs' res/ with aapt v1 -> R.java for the app and for every
#     library package, and target/resources.ap_ (binary resources for Robolectric)
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1; target=$2; pkg=$3; fw=$4
aapt=${AAPT:-aapt}

mkdir -p "$target/classes" "$target/test-classes"
for a in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # aapt2-only syntax that aapt v1 rejects, in values XML of libraries:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"/> -> <attr name="android:x"/> (re-declaring a framework attr's format)
    #   <dimen name="x">30%</dimen>          -> <item type="dimen" format="fraction" name="x">30%</item>
    #   <attr name="android:lStar"/> (API 31, androidx.core >= 1.7) -> a local float attr "android_lStar":
    #       keeps the field R.styleable.ColorStateListItem_android_lStar that core's code reads;
    #       colour state lists then simply never carry android:lStar
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      #   forward references @id/x in layouts (aapt2 resolves them, aapt v1 does not) -> @+id/x
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
done
for scope in main test; do
  dest=$target/classes; [ $scope = test ] && dest=$target/test-classes
  for a in "$target"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue; d=${a%.aar}/
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qn "$j" -d "$dest"
    done
  done
done

# Resource dirs: the app first (wins), then libraries. Packages of libraries -> --extra-packages.
res=(-S "$base/src/main/res")
pkgs=()
for a in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$a" ] || continue; d=${a%.aar}/
  case $a in */com.android.support.*) continue;; esac  # pre-androidx support AARs: classes only (their res repeats androidx's)
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res+=(-S "${d}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$target/generated-sources/aapt
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# aapt runs again only when the manifest, the app's res/assets or a library changed since its last output
if [ ! -f "$target/resources.ap_" ] || [ -n "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" \
    "$base/src/main/assets" "$target/aar" -newer "$target/resources.ap_" -print -quit 2>/dev/null)" ]; then
  rm -rf "$gen" "$target/resources.ap_"; mkdir -p "$gen" "$target/merged-assets"
  "$aapt" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$fw" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"
fi

cfg=$target/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
assetdir=$base/src/main/assets; [ -d "$assetdir" ] || assetdir=$target/merged-assets
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assetdir
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
P
echo "build-android.sh: $(( ${#res[@]} / 2 )) res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) extra packages, R.java files: $(find "$gen" -name R.java | wc -l)"
