#!/usr/bin/env bash
# Starts the app under Robolectric, its host, as a phone would (README): builds first if needed,
# then reads a user's actions from standard input and prints the screen after each.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find pom.xml build src/main stubs host -newer target/classpath.txt | head -1)" ]; then
  mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt </dev/null >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/standin.p12 \
  -Djavax.net.ssl.trustStorePassword=standin -Dstandin.dir=stubs \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.mellenia.torrentsearchtool.host.Phone
