#!/bin/bash
# Lays the JVM's hosts file, and makes the local server's key store and the trust store that makes the JVM trust it, once, under
# <target dir>/localserver (never committed). The names are the hosts in stubs/localserver/hosts.
# Usage: build/server-keys.sh <target dir>
set -e
D=$1/localserver; P=localserver
mkdir -p "$D"
# the JVM's hosts file before the server starts (the server rewrites it with its own address)
[ -f "$D/hosts" ] || cp stubs/localserver/hosts "$D/hosts"
[ -f "$D/truststore.p12" ] && exit 0
rm -f "$D"/server.p12 "$D"/server.cer
SAN=$(awk '!/^#/ && NF>1 {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/localserver/hosts)ip:127.0.0.1
keytool -genkeypair -alias $P -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localserver \
  -ext "SAN=$SAN" -keystore "$D/server.p12" -storetype PKCS12 -storepass $P -keypass $P
keytool -exportcert -alias $P -keystore "$D/server.p12" -storepass $P -file "$D/server.cer"
keytool -importcert -noprompt -alias $P -file "$D/server.cer" -keystore "$D/truststore.p12" \
  -storetype PKCS12 -storepass $P
