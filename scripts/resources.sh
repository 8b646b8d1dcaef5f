#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support AARs that Maven copied to target/aar,
# runs aapt over the app's resources and theirs, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    case $name in
        androidx.test.*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; fi
    if [[ $name != androidx.test.* && -d $dir/res ]] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# The app's assets and the stand-in program asset of stubs/ go into one folder for aapt.
rm -rf "$T/assets"; mkdir -p "$T/assets"
for dir in src/main/assets stubs/assets; do
    [ -d $dir ] && cp -r $dir/. "$T/assets/"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R.java stays the app's R.
rm -f "$T/generated-sources/r/cn/com/norvivel/oneyear/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
