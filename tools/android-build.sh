#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes into target/classes, and has Debian's aapt build R and the
# resource apk from src/main/res and every AAR's res. Robolectric finds the apk and the manifest
# through com/android/tools/test_config.properties on the test class path.
# Usage: android-build.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1
target=$2
framework=$3

mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -f "$dir/AndroidManifest.xml" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    if [ ! -f "$target/classes/.aar-$name" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                (cd "$target/classes" && jar xf "$jar")
            fi
        done
        rm -rf "$target/classes/META-INF"
        touch "$target/classes/.aar-$name"
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [[ -n $package && " ${packages[*]} " != *" $package "* ]]; then
        packages+=("$package")
    fi
done

manifest=$base/src/main/AndroidManifest.xml
apk=$target/fakecall-resources.apk
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$apk" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$apk
android_merged_manifest=$manifest
EOF
