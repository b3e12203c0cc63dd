#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aars: each classes.jar goes into target/classes, and each res/ is packaged with the app's
# src/main/res by Debian's aapt into target/resources.ap_, which also writes the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aars
mkdir -p target/classes target/generated-sources/r "$aars/ids/values"
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # aapt v1 refuses a format on an android: attribute inside a declare-styleable.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
done
# aapt v1 also refuses an @id/x used above the @+id/x that declares it: declare them all first.
{
    echo '<resources>'
    cat "$aars"/*/res/layout*/*.xml | grep -o '@+id/[A-Za-z0-9_]*' | cut -d/ -f2 | sort -u | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > "$aars/ids/values/ids.xml"
packages_list=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$aars/ids" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/generated-sources/r \
    --custom-package "${packages[0]}" --extra-packages "$packages_list"
