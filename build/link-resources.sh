#!/usr/bin/env bash
# Unpacks each AAR of target/aars, puts its classes on the class path (target/classes) and links its
# res/ with the app's in one aapt call, which writes R for the app's package, for every AAR package
# and for the other R packages that the sources import, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
app_package=tv.mirada.iris.android.inspire.izzigo
# other R packages that the sources import
packages=(tv.mirada.iris tv.mirada.iris.uiframework tv.mirada.iris.android.televisa)
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        # Debian's aapt reads <item type="id"/> but not the newer <id/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$app_package" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
