// Stand-in for the ClickHouse server: the chdb engine (npm package chdb) behind ClickHouse's HTTP
// interface on 127.0.0.1:8123, as the JDBC driver uses it. The query comes from the request body and the
// `query` parameter, the result is written in the FORMAT that the SQL asks for (TabSeparated when it
// asks for none), an error answers HTTP 500 with the engine's message, and the data is kept on disk in
// CHDB_DATA (default: data/ beside this file) between runs.
const http = require('http');
const path = require('path');
const { Session } = require('chdb');

const session = new Session(process.env.CHDB_DATA || path.join(__dirname, 'data'));

http.createServer((req, res) => {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => {
        const params = new URL(req.url, 'http://127.0.0.1').searchParams;
        const body = Buffer.concat(chunks).toString('utf8');
        const query = params.get('query');
        // the driver appends its FORMAT clause after the statement's own closing semicolon
        const sql = (query === null ? body : query + (body ? '\n' + body : '')).replace(/;\s*(FORMAT \w+\s*)$/i, '\n$1');
        try {
            const out = sql.trim() ? session.query(sql, 'TabSeparated') : 'Ok.\n';
            res.writeHead(200, { 'Content-Type': 'text/plain; charset=UTF-8' });
            res.end(out);
        } catch (e) {
            res.writeHead(500, { 'Content-Type': 'text/plain; charset=UTF-8' });
            res.end(e.message + '\n');
        }
    });
}).listen(Number(process.env.CLICKHOUSE_PORT || 8123), '127.0.0.1');
