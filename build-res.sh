#!/usr/bin/env bash
# Does for this Maven build what Android's Gradle plugin does: puts the AARs' classes on the
# classpath and links every resource (the AARs', Capacitor's, ours) with aapt2 into one resource
# apk, with the assets, and with R classes for Capacitor and for the AAR packages that read R.
# The app's R and androidx.viewpager's R are committed: their ids go to aapt2 as stable ids, so
# that they name the linked resources.
# Usage (from pom.xml): build-res.sh ANDROID_ALL_JAR CAPACITOR_SRC_MAIN
set -euo pipefail
android_jar=$1 capacitor=$2
t=target
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
rm -rf "$t/aar/x" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/flat" "$t/classes" "$t/generated-sources/r"

overlays=() packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d="$t/aar/x/$name"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    if [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "$t/flat/$name.zip"
        overlays+=(-R "$t/flat/$name.zip")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.viewpager ]; then packages+=("$pkg"); fi
done
aapt2 compile --dir "$capacitor/res" -o "$t/flat/capacitor.zip"
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"

# "type/name id" for each id in a committed R class; a styleable array's own attrs count too.
stable_ids='
/ class [a-z]+ \{/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
$1 == "public" && $3 == "int" && $5 == "=" {
    name = $4; id = $6; sub(/;/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    print type "/" name, id
}
/styleable\.[A-Za-z0-9_]+ = new int\[\]/ {
    s = $0; sub(/.*\{ */, "", s); sub(/ *\}.*/, "", s); split($1, a, "."); arrays[a[2]] = s
}
/styleable\.[A-Za-z0-9_]+ = [0-9]+;/ { split($1, a, "."); position[a[2]] = $3 + 1 }
END {
    for (field in position) {
        array = ""
        for (x in arrays) if (index(field, x "_") == 1 && length(x) > length(array)) array = x
        attr = substr(field, length(array) + 2)
        if (array == "" || attr ~ /^android_/) continue
        split(arrays[array], ids, ",")
        print "attr/" attr, ids[position[field]]
    }
}'
awk "$stable_ids" src/main/java/com/syriza/sikka999matka/R.java src/main/java/androidx/viewpager/R.java |
    sort -u | while read -r name id; do printf '%s:%s = 0x%08x\n' "$app" "$name" "$id"; done > "$t/stable-ids.txt"

aapt2 link -I "$android_jar" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${overlays[@]}" -R "$t/flat/capacitor.zip" -R "$t/flat/app.zip" \
    -A src/main/assets -A "$capacitor/assets" --stable-ids "$t/stable-ids.txt" \
    --java "$t/generated-sources/r" --custom-package com.getcapacitor.android \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$t/resources.ap_"
