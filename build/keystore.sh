#!/usr/bin/env bash
# Makes the self-signed certificate with which the server stand-in answers the https hosts that the
# app names (stubs/server/hosts), and the trust store that the test JVM trusts it through.
# Usage: keystore.sh <target dir>
set -euo pipefail
target=$1
store=$target/standin.p12
trust=$target/standin-trust.p12
[ -f "$store" ] && [ -f "$trust" ] && exit 0
mkdir -p "$target"
rm -f "$store" "$trust" "$target/standin.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext SAN=dns:maps.googleapis.com,dns:images.example,dns:provider-default.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$store" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$store" -storepass changeit -file "$target/standin.cer"
keytool -importcert -noprompt -alias standin -file "$target/standin.cer" \
    -keystore "$trust" -storetype PKCS12 -storepass changeit
