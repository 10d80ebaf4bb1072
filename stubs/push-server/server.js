// Stand-in for the app's push server, which can't be had here. A socket.io 2 server on
// 127.0.0.1:PORT (0 picks a free port; the port is printed). It remembers each device that logs
// in, emits each line "<devid> <json>" typed on its standard input to that device as event
// "data", and prints logins, acks and disconnects. PING_INTERVAL (ms) sets the heartbeat.
const http = require('http');
const readline = require('readline');

const server = http.createServer();
const io = require('socket.io')(server, {
  pingInterval: Number(process.env.PING_INTERVAL || 25000),
  pingTimeout: 60000
});
const devices = new Map();

io.on('connection', (socket) => {
  let devid = null;
  socket.on('login', (msg) => {
    const data = (msg && msg.data) || {};
    devid = String(data.devid);
    devices.set(devid, socket);
    console.log(`login userid=${data.userid} devid=${devid} token=${msg && msg.token}`);
  });
  for (const ack of ['alarm_success', 'location_success']) {
    socket.on(ack, (value) => console.log(`${ack} devid=${devid} ${value}`));
  }
  socket.on('disconnect', (reason) => {
    console.log(`disconnect devid=${devid} ${reason}`);
    if (devices.get(devid) === socket) {
      devices.delete(devid);
    }
  });
});

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  const cut = line.indexOf(' ');
  const devid = cut < 0 ? line : line.slice(0, cut);
  const socket = devices.get(devid);
  if (cut < 0 || !socket) {
    console.log(`no device ${devid} is logged in`);
    return;
  }
  socket.emit('data', line.slice(cut + 1));
  console.log(`sent devid=${devid}`);
});

server.listen(Number(process.env.PORT || 3000), '127.0.0.1', () => {
  console.log(`listening on ${server.address().port}`);
});
