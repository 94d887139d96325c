#!/bin/bash
# Start step of the example: starts this machine's stand-ins (SMTP on port 25, the PhraseApp API
# on api.phraseapp.com -> 127.0.0.1:443, transync on the PATH) and makes a working copy of
# example/ in <workdir>: a git repository with the tagged first release, later commits, a release
# branch, the plugin jar in libs/, the app's scripts in scripts/ and the stand-ins' data in
# stub-data/. Usage: stubs/start.sh <workdir>   (needs root and `mvn package` first)
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
WORK=${1:?usage: stubs/start.sh <workdir>}
STATE=/tmp/release-stubs
mkdir -p "$STATE"
listening() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }

ln -sf "$ROOT/stubs/bin/transync" /usr/local/bin/transync
grep -q 'api.phraseapp.com' /etc/hosts || echo '127.0.0.1 api.phraseapp.com' >> /etc/hosts
if listening 25; then :; else
    nohup python3 -u -m smtpd -n -c DebuggingServer 127.0.0.1:25 > "$STATE/smtp.log" 2>&1 &
fi
if [ ! -f "$STATE/phraseapp.p12" ]; then
    keytool -genkeypair -alias phraseapp -keyalg RSA -dname CN=api.phraseapp.com -ext SAN=dns:api.phraseapp.com \
        -validity 365 -storetype PKCS12 -keystore "$STATE/phraseapp.p12" -storepass changeit
    keytool -exportcert -alias phraseapp -keystore "$STATE/phraseapp.p12" -storepass changeit -file "$STATE/phraseapp.crt"
    keytool -delete -cacerts -alias release-stub-phraseapp -storepass changeit >/dev/null 2>&1 || true
    keytool -importcert -cacerts -alias release-stub-phraseapp -file "$STATE/phraseapp.crt" -storepass changeit -noprompt
fi
if listening 443; then :; else
    JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")} nohup groovy "$ROOT/stubs/PhraseAppServer.groovy" "$ROOT/stubs/data/phraseapp" "$STATE/phraseapp.p12" changeit \
        > "$STATE/phraseapp.log" 2>&1 &
fi
for i in $(seq 60); do listening 25 && listening 443 && break; sleep 1; done
listening 25 && listening 443 || { cat "$STATE"/*.log; exit 1; }

rm -rf "$WORK"
cp -r "$ROOT/example" "$WORK"
cd "$WORK"
mkdir -p libs stub-data
cp "$ROOT"/target/release-process-plugin-*.jar libs/
cp -r "$ROOT/stubs/scripts" scripts
cp -r "$ROOT/stubs/data/translations" stub-data/
git init -q -b main
git config user.name "Release Example"
git config user.email "release@example.com"
git add -A && git commit -qm "First release" && git tag v1.0.0
echo "1.1.0" > app/version.txt
git commit -qam "Bump the version to 1.1.0"
echo "login" > app/login.txt && git add app/login.txt && git commit -qm "Add the login screen"
git checkout -qb release/1.1.0
echo "release 1.1.0" > app/release-notes.txt && git add app/release-notes.txt && git commit -qm "Prepare release 1.1.0"
git checkout -q main
echo "Working copy ready in $WORK; run Gradle there, e.g. ./gradlew :app:releaseQa"
