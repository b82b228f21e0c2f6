#!/bin/sh
# Stand-in de la base PostgreSQL centrale de l'éditeur : démarre le cluster PostgreSQL de Debian
# (paquet postgresql), y crée l'utilisateur et la base (evlanex/evlanex, base evlanex par défaut,
# ceux que le programme prend sans réglage), charge schema.sql, puis écrit sur la sortie l'adresse
# JDBC à donner au réglage evlanex.postgre.url / EVLANEX_POSTGRE_URL. À lancer en root (ou sudo).
# Rejouable : ce qui existe est gardé.
set -eu
[ "$(id -u)" = 0 ] || exec sudo "$0" "$@"
ici=$(cd "$(dirname "$0")" && pwd)
base=evlanex
user=${EVLANEX_POSTGRE_USER:-evlanex}
mdp=${EVLANEX_POSTGRE_PASSWORD:-evlanex}

# Premier cluster de la machine (Debian en crée un, « main », à l'installation) ; démarré s'il est arrêté
set -- $(pg_lsclusters -h | head -n 1)
[ $# -ge 4 ] || { echo "aucun cluster PostgreSQL (pg_createcluster --start 15 main)" >&2; exit 1; }
version=$1 cluster=$2 port=$3
[ "$4" = online ] || pg_ctlcluster "$version" "$cluster" start >&2

psqlpg() { su postgres -c "psql -p $port -v ON_ERROR_STOP=1 -qtA $*"; }
[ -n "$(psqlpg "-c \"SELECT 1 FROM pg_roles WHERE rolname='$user'\"")" ] || psqlpg "-c \"CREATE ROLE $user LOGIN PASSWORD '$mdp'\""
[ -n "$(psqlpg "-c \"SELECT 1 FROM pg_database WHERE datname='$base'\"")" ] || psqlpg "-c \"CREATE DATABASE $base OWNER $user\""
PGPASSWORD=$mdp PGOPTIONS="-c client_min_messages=warning" psql -h localhost -p "$port" -U "$user" -d "$base" -v ON_ERROR_STOP=1 -q -f "$ici/schema.sql" >&2
echo "jdbc:postgresql://localhost:$port/$base"
