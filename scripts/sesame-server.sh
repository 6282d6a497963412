#!/usr/bin/env bash
# Starts a Sesame 2.7 server on this machine: bash scripts/sesame-server.sh [start|stop] [PORT]
# Fetches the server (a war) and Jetty's runner from Maven Central into .sesame-server,
# starts them in the background on localhost:PORT (default 18080) under /openrdf-sesame, and
# waits until the server answers. Its data and log are kept there too.
set -eu
cd "$(dirname "$0")/.."
action=${1:-start}
port=${2:-18080}
dir=.sesame-server
war=sesame-http-server-2.7.16.war
runner=jetty-runner-9.4.53.v20231009.jar
if [ "$action" = stop ]; then
  [ -f $dir/pid ] && kill "$(cat $dir/pid)" 2>/dev/null || true
  rm -f $dir/pid
  exit 0
fi
if curl -sf "http://localhost:$port/openrdf-sesame/protocol" > /dev/null; then
  echo "A Sesame server answers at http://localhost:$port/openrdf-sesame already"
  exit 0
fi
mkdir -p $dir/data
for artifact in org.openrdf.sesame:sesame-http-server:2.7.16:war org.eclipse.jetty:jetty-runner:9.4.53.v20231009:jar; do
  mvn -q -B -Dstyle.color=never dependency:copy -Dartifact=$artifact -DoutputDirectory=$dir
done
java --add-opens java.base/java.lang=ALL-UNNAMED -Dinfo.aduna.platform.appdata.basedir="$PWD/$dir/data" \
  -jar $dir/$runner --host 127.0.0.1 --port "$port" --path /openrdf-sesame $dir/$war > $dir/server.log 2>&1 &
echo $! > $dir/pid
for _ in $(seq 1 120); do
  if curl -sf "http://localhost:$port/openrdf-sesame/protocol" > /dev/null; then
    echo "Sesame server at http://localhost:$port/openrdf-sesame (pid $(cat $dir/pid))"
    exit 0
  fi
  sleep 1
done
echo "Sesame server did not answer; see $dir/server.log" >&2
exit 1
