#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it in generate-sources):
# - unpacks the AARs that maven-dependency-plugin copied to target/aars, their classes into
#   target/classes (test AARs into target/test-classes);
# - packages the app's manifest, res/ and assets/ with the AARs' res/ through Debian's aapt,
#   writing R (final ids) under target/generated-sources/r and target/resources.ap_;
# - writes Robolectric's test_config.properties;
# - makes the stand-in server's key store (stubs/hosts lists the names its certificate covers).
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 1 does not take <id name="x"/>.
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.co.draratro.support
EOF

store=$target/standin.p12
if [ ! -e "$store" ] || [ stubs/hosts -nt "$store" ]; then
    rm -f "$store"
    san=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -keystore "$store" -storetype PKCS12 -storepass standin -keypass standin \
        -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "san=$san" >/dev/null 2>&1
fi
