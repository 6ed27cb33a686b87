#!/usr/bin/env bash
# Starts the app: the stub ChbWS server from stubs/ on this machine, then the launcher activity
# under Robolectric (the host here). Type actions on standard input; see README.md.
set -e
cd "$(dirname "$0")"
mkdir -p target
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > target/build.log 2>&1
cp=target/test-classes:target/classes:$(cat target/classpath.txt)
java -cp "$cp" chbws.ChbServer 8081 > target/chbws.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
java -cp "$cp" -Dchb.url='http://127.0.0.1:8081/ChbWS/ChbWS?wsdl' -Drobolectric.usePreinstrumentedJars=false \
  org.junit.runner.JUnitCore com.sollalin.churchhandbook.Start 2>>target/app.log | sed -e 's/^\.//' | grep -v '^OK (\|^JUnit version\|^Time: \|^$'
