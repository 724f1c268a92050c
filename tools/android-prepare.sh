#!/usr/bin/env bash
# Run by exec-maven-plugin in phase generate-sources, from the module directory, right after
# maven-dependency-plugin:copy-dependencies has copied every AAR (transitive, all scopes) to target/aars.
#   1. classes.jar (+ libs/*.jar) of every AAR -> target/classes, which is on the classpath of
#      kotlinc, javac and surefire.
#   2. Debian's aapt (v1) compiles src/main/res + every AAR's res against framework-res.apk (API 29)
#      into target/resources.ap_, and writes R.java for the manifest package, for each package given
#      as an argument, and for every AAR whose R.txt is not empty -> target/generated-sources/r
#   3. com/android/tools/test_config.properties (target/test-classes) points Robolectric at it.
#   4. gcc builds the JNI library of src/main/cpp into target/native.
# Usage: android-prepare.sh [extra.r.package ...]
set -euo pipefail

T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar-x
GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=("$@")
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
rm -rf "$T/aars"  # copy-dependencies refills it; avoids stale AARs after a version change

# aapt v1 does not know the <id name="..."/> tag that newer AARs use, and framework-res.apk (API 29)
# has no android:lStar (API 31), which androidx.core declares in a styleable.
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e '/<attr name="android:lStar"\/>/d' {} +

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

# ...and androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar:
# alias it to the index of the app-namespace lStar attribute.
find "$GEN" -name R.java -print0 | xargs -0 sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
PROPS


# 4. CpuDataNativeProvider's JNI library, on Debian's libcpuinfo (libcpuinfo-dev), for this machine's
#    architecture -> target/native, which surefire's argLine gives as -Djava.library.path.
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  src/main/cpp/cpuinfo_jni.c -lcpuinfo -o "$T/native/libcpuinfo_jni.so"
