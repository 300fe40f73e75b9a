// Stand-in for the trace server of the web page trace run configuration: an HTTP proxy on the given port (the
// browser's proxy, or opened directly in place of the configured URL's site) that instruments the scripts of the
// pages it serves and puts a tracing runtime in each page; pages report their calls back to it, and it reports
// them to the IDE over socket.io.
//   node spy.js --port=N
'use strict';
const fs = require('fs');
const http = require('http');
const https = require('https');
const {Server} = require('socket.io');
const {TraceStore, preview, paramsOf} = require('./lib/store');
const {instrument} = require('./lib/instrument');

const port = Number((process.argv.find(arg => arg.startsWith('--port=')) || '--port=3546').slice(7));
const httpServer = http.createServer();
const io = new Server(httpServer, {cors: {origin: '*'}});
const store = new TraceStore(io);
let siteUrl = null;
store.onStart = () => {};
const applyConfig = store.applyConfig.bind(store);
store.applyConfig = config => {
  applyConfig(config);
  if (config && config.url) siteUrl = new URL(config.url);
};

// The runtime of the Node.js trace, run in the page, sending each finished event to /__spy/event.
const pageRuntime = '(function(){var module={exports:{}};var paramsOf=' + paramsOf + ';var previewOf=' + preview +
  ';var require=function(){return {preview:previewOf};};\n' + fs.readFileSync(__dirname + '/lib/runtime.js', 'utf8') + '\n' +
  'var id=Math.random().toString(16).slice(2),elements=new Map(),count=0;' +
  'function post(path,body){var x=new XMLHttpRequest();x.open("POST","/__spy/"+path,true);x.send(JSON.stringify(body));}' +
  'var store={elements:elements,limits:{},files:new Map(),isExcluded:function(){return false;},eventCount:function(){return count;},' +
  'addEvent:function(e){count++;post("event",e);}};' +
  'window.__spy=new module.exports.TraceRuntime(store,id);' +
  'window.__spy.elements=function(list){list.forEach(function(e){elements.set(e.id,e);});};' +
  'post("context",{id:id,agent:navigator.userAgent,doc:location.href,referrer:document.referrer});' +
  'addEventListener("pagehide",function(){post("interruption",{id:id});});})();\n';

let nextFileId = 0;
let nextEventId = 1;

function readBody(request, done) {
  const chunks = [];
  request.on('data', chunk => chunks.push(chunk));
  request.on('end', () => done(Buffer.concat(chunks)));
}

function report(path, body) {
  const data = JSON.parse(body.toString('utf8'));
  if (path === 'context') store.addContext(data);
  else if (path === 'interruption') store.changeContext(data.id, 'interruption');
  else if (path === 'event' && data.scopes.every(scope => store.files.has(scope.fileId))) {
    data.eventId = String(nextEventId++);
    store.addEvent(data);
  }
}

httpServer.on('request', (request, response) => {
  if (request.url.startsWith('/socket.io/')) return;
  const target = /^https?:\/\//.test(request.url) ? new URL(request.url) : siteUrl && new URL(request.url, siteUrl);
  const path = target ? target.pathname : request.url;
  if (path === '/__spy/runtime.js') {
    response.writeHead(200, {'Content-Type': 'application/javascript'});
    return response.end(pageRuntime);
  }
  if (path.startsWith('/__spy/')) {
    return readBody(request, body => {
      try {
        report(path.slice(7), body);
      }
      catch (e) {
        console.error('bad report: ' + e.message);
      }
      response.writeHead(204, {'Access-Control-Allow-Origin': '*'});
      response.end();
    });
  }
  if (!target) {
    response.writeHead(404);
    return response.end('No page to trace: start the trace with a URL');
  }
  readBody(request, body => {
    const headers = Object.assign({}, request.headers, {host: target.host, 'accept-encoding': 'identity'});
    const upstream = (target.protocol === 'https:' ? https : http).request(target, {method: request.method, headers}, reply => {
      const type = String(reply.headers['content-type'] || '');
      const isScript = /javascript/.test(type) || /\.js$/.test(target.pathname);
      const isPage = /text\/html/.test(type);
      if (!isScript && !isPage) {
        response.writeHead(reply.statusCode, reply.headers);
        return reply.pipe(response);
      }
      readBody(reply, content => {
        let text = content.toString('utf8');
        if (isScript) {
          const fileId = 'f' + (nextFileId++);
          try {
            const result = instrument(text, fileId, target.href);
            store.addFile({fileId, url: target.href, source: text, functionCount: result.functionCount, elements: result.elements});
            text = '__spy.elements(' + JSON.stringify(Object.values(result.elements)) + ');\n' + result.code;
          }
          catch (e) {
            console.error('not traced, cannot parse ' + target.href + ': ' + e.message);
          }
        }
        else {
          const head = /<head[^>]*>/i.exec(text);
          const at = head ? head.index + head[0].length : 0;
          text = text.slice(0, at) + '<script src="/__spy/runtime.js"></script>' + text.slice(at);
        }
        const replyHeaders = Object.assign({}, reply.headers);
        delete replyHeaders['content-length'];
        delete replyHeaders['content-security-policy'];
        response.writeHead(reply.statusCode, replyHeaders);
        response.end(text);
      });
    });
    upstream.on('error', e => {
      response.writeHead(502);
      response.end(e.message);
    });
    upstream.end(body);
  });
});

io.on('connection', socket => store.attach(socket));
httpServer.listen(port, '127.0.0.1', () => console.log('spy-js has started on port ' + port));
