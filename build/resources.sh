#!/usr/bin/env bash
# Unpacks the AARs that the pom copied (their classes into target/classes, their res for aapt),
# then compiles src/main/res with them through Debian's aapt: R.java for the app and every
# library package (build/r-packages.txt and each AAR's own), and target/res.ap_ for Robolectric.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
classes=$target/classes
resdirs=$target/aar-res
mkdir -p "$classes" "$resdirs" "$target/generated-sources/r"

packages=$(grep -v '^#' "$root/build/r-packages.txt" | tr '\n' ':')
res_args=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    stamp=$resdirs/$name.stamp
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
        rm -rf "${resdirs:?}/$name"
        mkdir -p "$resdirs/$name"
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$resdirs/$name" 2>/dev/null || true
        # aapt v1 refuses a format on an android: attribute (constraintlayout declares some),
        # and reads an id only as <item type="id">.
        if [ -d "$resdirs/$name/res/values" ]; then
            sed -i -E 's/(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/; s/(<attr )format="[^"]*" (name="android:)/\1\2/;
                       s/<id name="([^"]*)"( *)\/>/<item type="id" name="\1"\/>/g' \
                "$resdirs/$name/res/values/"*.xml
        fi
        tmp=$(mktemp -d)
        unzip -p "$aar" classes.jar > "$tmp/classes.jar"
        (cd "$classes" && unzip -qo "$tmp/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
        rm -rf "$tmp"
        touch "$stamp"
    fi
    if [ -d "$resdirs/$name/res" ]; then
        res_args+=(-S "$resdirs/$name/res")
        pkg=$(grep -o 'package="[^"]*"' "$resdirs/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages=$packages$pkg:
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors -0 jet \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
    -I "$framework" \
    --extra-packages "${packages%:}" \
    -J "$target/generated-sources/r" \
    -F "$target/res.ap_"
