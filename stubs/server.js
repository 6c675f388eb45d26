// Stand-in for the app's web service (the real one can't be had here).
// Serves login, stations, section and capacity lists, and post upload/download
// from data.json next to this file; everything else is kept in memory.
// Start: node stubs/server.js PORT   (listens on 127.0.0.1:PORT)

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const tokens = new Set();
const posts = new Map();
const OK = { ResponseCode: 0 };

function send(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, {
    'Content-Type': 'application/json; charset=utf-8',
    'Content-Length': Buffer.byteLength(text),
  });
  res.end(text);
}

function newToken() {
  const token = crypto.randomBytes(24).toString('hex');
  tokens.add(token);
  return token;
}

function login(body, res) {
  const form = new URLSearchParams(body);
  const user = data.users.find((u) => u.username === form.get('username'));
  if (!user || user.password !== form.get('password') || form.get('grant_type') !== 'password') {
    return send(res, 400, { error: 'invalid_grant' });
  }
  send(res, 200, { access_token: newToken(), token_type: 'bearer', refresh_token: newToken() });
}

function authorized(req) {
  const match = /^Bearer (.+)$/.exec(req.headers.authorization || '');
  return match !== null && tokens.has(match[1]);
}

function savePost(body, res) {
  let post;
  try {
    post = JSON.parse(body);
  } catch (e) {
    return send(res, 400, { Header: { ResponseCode: 1, Message: 'body is not JSON' } });
  }
  if (!post || typeof post !== 'object' || post.Id === undefined || post.Id === null) {
    return send(res, 400, { Header: { ResponseCode: 1, Message: 'post has no Id' } });
  }
  posts.set(String(post.Id), post);
  send(res, 200, { Header: OK });
}

function stationIdOf(feederId) {
  const station = data.stations.find((s) =>
    s.MVFeederItems.some((f) => Number(f.Id) === Number(feederId)));
  return station ? station.Id : '';
}

function postItem(post) {
  const { LVFeederModels, ...own } = post;
  const feeders = (LVFeederModels || []).map((feeder) => {
    const { SatheMaghtaCableModels, ...feederOwn } = feeder;
    const cables = (SatheMaghtaCableModels || []).map((cable) => {
      const { LVFeederLoggerModels, ...cableOwn } = cable;
      const loggers = (LVFeederLoggerModels || []).map((record) =>
        ({ ...record, Lat: post.Lat, Lng: post.Lng }));
      return { ...cableOwn, LVFeederLoggerItems: loggers };
    });
    return { ...feederOwn, SatheMaghtaCableItems: cables };
  });
  return { ...own, stationId: stationIdOf(post.MVFeederId), LVFeederItems: feeders };
}

function idName(items) {
  return items.map((item) => ({ Id: item.Id, Name: item.Name }));
}

function stations() {
  return data.stations.map((s) => ({
    Id: s.Id, Name: s.Name, Code: s.Code,
    MVFeederItems: s.MVFeederItems.map((f) => ({ Id: f.Id, Name: f.Name, Code: f.Code })),
  }));
}

function route(req, res, body) {
  const key = req.method + ' ' + req.url.split('?')[0];
  if (key === 'POST /api/login') return login(body, res);
  if (!authorized(req)) return send(res, 401, { error: 'unauthorized' });
  switch (key) {
    case 'POST /api/Post':
      return savePost(body, res);
    case 'GET /api/Post':
      return send(res, 200, { Header: OK, Data: [...posts.values()].map(postItem) });
    case 'GET /api/Station':
      return send(res, 200, { Header: OK, Data: stations() });
    case 'GET /api/SatheMaghtaType':
      return send(res, 200, { Header: OK, Data: idName(data.sections) });
    case 'GET /api/GhodratType':
      return send(res, 200, { Header: OK, Data: idName(data.capacities) });
    default:
      return send(res, 404, { error: 'not found' });
  }
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => route(req, res, Buffer.concat(chunks).toString('utf8')));
});

const port = Number(process.argv[2]);
if (!Number.isInteger(port) || port <= 0) {
  console.error('usage: node stubs/server.js PORT');
  process.exit(2);
}
server.listen(port, '127.0.0.1', () => console.log('listening on ' + port));
