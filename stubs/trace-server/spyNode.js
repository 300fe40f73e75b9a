// Stand-in for the trace server of the Node.js trace run configuration: listens for the IDE on socket.io,
// then runs the traced app in this process, instrumenting each of its own files (not node_modules) as Node
// loads them, and reports the app's calls.
//   node spyNode.js --spyJsServerPort=N --spyJsTracedApp=/abs/app.js --spyJsChildProc=false [app arguments...]
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const Module = require('module');
const {Server} = require('socket.io');
const {TraceStore} = require('./lib/store');
const {TraceRuntime} = require('./lib/runtime');
const {instrument} = require('./lib/instrument');

const options = {};
const appArgs = [];
for (const arg of process.argv.slice(2)) {
  const match = /^--(spyJs\w+)=(.*)$/.exec(arg);
  if (match) options[match[1]] = match[2];
  else appArgs.push(arg);
}
const port = Number(options.spyJsServerPort || 3547);
const app = path.resolve(options.spyJsTracedApp || '');

const httpServer = http.createServer();
const io = new Server(httpServer, {cors: {origin: '*'}});
const store = new TraceStore(io);
const streamId = 'node-' + process.pid;
const runtime = new TraceRuntime(store, streamId);
global.__spy = runtime;

const serverDir = __dirname + path.sep;
let nextFileId = 0;
const loadJs = Module._extensions['.js'];
Module._extensions['.js'] = function (module, filename) {
  if (filename.startsWith(serverDir) || filename.split(path.sep).includes('node_modules')) {
    return loadJs(module, filename);
  }
  const source = fs.readFileSync(filename, 'utf8');
  const fileId = 'f' + (nextFileId++);
  let result;
  try {
    result = instrument(source, fileId, filename);
  }
  catch (e) {
    console.error('not traced, cannot parse ' + filename + ': ' + e.message);
    return loadJs(module, filename);
  }
  store.addFile({fileId, url: filename, source, functionCount: result.functionCount, elements: result.elements,
                 onCacheClear: () => delete require.cache[filename]});
  module._compile(result.code, filename);
};

store.onStart = () => {
  store.addContext({id: streamId, agent: 'node.js ' + process.version, doc: app, referrer: ''});
  process.argv = [process.argv[0], app].concat(appArgs);
  setImmediate(() => {
    try {
      Module.runMain();
    }
    catch (e) {
      console.error(e && e.stack || e);
      store.changeContext(streamId, 'interruption');
    }
  });
};

io.on('connection', socket => store.attach(socket));
httpServer.listen(port, '127.0.0.1', () => console.log('spy-js has started on port ' + port));
