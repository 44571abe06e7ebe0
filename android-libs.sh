#!/usr/bin/env bash
# Fetches the app's libraries one by one (Maven cannot resolve their POMs) into target/classes
# and links the resources into target/app.ap_ with their R classes.
set -e
[ -f target/app.ap_ ] && exit 0
L=target/libs
while read t g v as; do
    for a in $as; do
        mvn -B -q dependency:copy -Dartifact=$g:$a:$v:$t -DoutputDirectory=$L
    done
done <<'LIST'
jar org.jetbrains.kotlin 2.2.0 kotlin-stdlib
jar org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-android kotlinx-coroutines-core-jvm
jar androidx.collection 1.4.0 collection-jvm
jar androidx.lifecycle 2.8.3 lifecycle-common-jvm
jar androidx.arch.core 2.2.0 core-common
aar androidx.activity 1.9.3 activity activity-compose
aar androidx.arch.core 2.2.0 core-runtime
aar androidx.compose.animation 1.7.6 animation-android animation-core-android
aar androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
aar androidx.compose.material 1.7.6 material-ripple-android
aar androidx.compose.material3 1.3.1 material3-android
aar androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
aar androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-tooling-preview-android ui-unit-android ui-util-android
aar androidx.core 1.13.1 core
aar androidx.core 1.0.1 core-splashscreen
aar androidx.customview 1.0.0 customview-poolingcontainer
aar androidx.lifecycle 2.8.3 lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate
aar androidx.savedstate 1.2.1 savedstate
aar com.google.android.gms 18.1.0 play-services-basement
aar com.google.android.gms 18.0.1 play-services-tasks
aar androidx.test 1.8.0 monitor
LIST
for f in $L/*.aar; do
    unzip -qo $f -d ${f%.aar}
    unzip -qo ${f%.aar}/classes.jar -d target/classes
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' ${f%.aar}/AndroidManifest.xml)
done
unzip -qo "$L/*.jar" -d target/classes
# Attributes newer than the Android 10 framework that aapt2 links against here
rm -r $L/core-splashscreen-*/res/values-v31
sed -i '/android:lStar/d' $L/core-1*/res/values/values.xml
for r in $L/*/res src/main/res; do
    aapt2 compile --dir $r -o $L/res$((++n)).zip
done
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --extra-packages ${packages#:} --java $L/gen -o target/app.ap_ $L/*.zip
javac -d target/classes $(find $L/gen -name R.java)
