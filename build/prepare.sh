#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs, links the app's resources with
# Debian's aapt2, generates the library R classes, compiles the vtpty JNI library with gcc and
# writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/kotlin-src" "$T/generated-sources/r" "$T/res-zips" "$T/assets"
mkdir -p "$T/aars" "$T/classes" "$T/res-zips" "$T/generated-sources/r" "$T/native" "$T/assets" \
    "$T/test-classes/com/android/tools"

# The Kotlin compiler takes whole folders: it reads a linked copy of src/main/java without the
# files that README names as left out of the build.
cp -rs "$PWD/src/main/java" "$T/kotlin-src"
while read -r left_out; do rm -f "$T/kotlin-src/$left_out"; done < build/left-out.txt

# Each AAR: its classes (with META-INF, services merged) into target/classes, its resources aside.
packages=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    mkdir -p "$dir/x"
    unzip -qo "$aar" -d "$dir/x"
    for jar in "$dir"/x/classes.jar "$dir"/x/libs/*.jar; do
        [ -f "$jar" ] || continue
        mkdir -p "$dir/jar"
        unzip -qo "$jar" -d "$dir/jar"
        if [ -d "$dir/jar/META-INF/services" ]; then
            mkdir -p "$T/classes/META-INF/services"
            for service in "$dir"/jar/META-INF/services/*; do
                cat "$service" >> "$T/classes/META-INF/services/$(basename "$service")"
            done
            rm -rf "$dir/jar/META-INF/services"
        fi
        cp -r "$dir"/jar/. "$T/classes/"
        rm -rf "$dir/jar"
    done
    if [ -s "$dir/x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$dir/x/res" ]; then
        # Debian's framework-res is API 29, which has no lStar.
        find "$dir/x/res" -path '*/values*' -name '*.xml' -exec sed -i '/android:lStar/d' {} +
        aapt2 compile --dir "$dir/x/res" -o "$T/res-zips/$name.zip"
    fi
done

# The app's R.java is checked in: its ids stay fixed, and aapt2's own copy of it is dropped.
awk '/static final class/ { type = $5 } /public static int/ { sub(";", "", $6); \
    print "com.vt.launcher:" type "/" $4 " = " $6 }' src/main/java/com/vt/launcher/R.java \
    > "$T/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip"
cp -r src/main/assets/. "$T/assets/"
# The core program stand-in ships as the core asset.
cp stubs/core "$T/assets/vtcore"
libs=()
for zip in "$T"/res-zips/*.zip; do
    [ "$(basename "$zip")" = app.zip ] || libs+=(-R "$zip")
done
aapt2 link --auto-add-overlay --non-final-ids -I "$FRAMEWORK" \
    --manifest src/main/AndroidManifest.xml "${libs[@]}" -R "$T/res-zips/app.zip" \
    -A "$T/assets" --stable-ids "$T/stable-ids.txt" --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$T/app.ap_"
rm -f "$T/generated-sources/r/com/vt/launcher/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.vt.launcher
PROPS

if [ -f src/main/c/vtpty.c ]; then
    gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
        src/main/c/vtpty.c -o "$T/native/libvtpty.so" -lutil
fi
