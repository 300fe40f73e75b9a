// Stand-in for the trace server's session: keeps the streams (contexts), traced files, code elements and
// recorded events, and answers the IDE's requests over socket.io.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');

const CHUNK_SIZE = 50;

class TraceStore {
  constructor(io) {
    this.io = io;
    this.contexts = new Map();     // streamId -> {id, agent, doc, referrer}
    this.files = new Map();        // fileId -> {fileId, url, source, functionCount, evaluate}
    this.elements = new Map();     // elementId -> element
    this.events = new Map();       // streamId + '/' + eventId -> event
    this.limits = {eventLimit: 0, callLimit: 0};
    this.exclude = [];
    this.realtimeEvaluation = false;
    this.cancelled = new Set();
    this.onStart = null;
  }

  applyConfig(config) {
    if (!config) return;
    if (config.eventLimit !== undefined) this.limits.eventLimit = config.eventLimit;
    if (config.callLimit !== undefined) this.limits.callLimit = config.callLimit;
    if (config.path) {
      try {
        this.applyConfig(Object.assign({}, JSON.parse(fs.readFileSync(config.path, 'utf8')), {path: undefined}));
      }
      catch (e) {
        console.error('cannot read trace config ' + config.path + ': ' + e.message);
      }
    }
    if (Array.isArray(config.exclude)) this.exclude = config.exclude;
    if (config.realtimeEvaluation !== undefined) this.realtimeEvaluation = !!config.realtimeEvaluation;
  }

  isExcluded(url) {
    return this.exclude.some(part => url.includes(part));
  }

  addContext(context) {
    this.contexts.set(context.id, context);
    this.io.emit('event.context.new', context);
  }

  changeContext(id, change) {
    this.io.emit('event.context.' + change, {id});
  }

  addFile(file) {
    this.files.set(file.fileId, file);
    for (const id of Object.keys(file.elements)) this.elements.set(id, file.elements[id]);
    this.io.emit('event.file.cache', {url: file.url});
  }

  eventCount(streamId) {
    let count = 0;
    for (const event of this.events.values()) if (event.streamId === streamId) count++;
    return count;
  }

  addEvent(event) {
    this.events.set(event.streamId + '/' + event.eventId, event);
    this.io.emit('event.event.metadata', this.metadata(event));
  }

  metadata(event) {
    const files = {};
    for (const scope of event.scopes) files[scope.fileId] = this.files.get(scope.fileId).url;
    return {streamId: event.streamId, eventId: event.eventId, name: event.name, time: event.time,
            duration: event.duration, calls: event.scopes.length, files};
  }

  findEvent(request) {
    return this.events.get(request.streamId + '/' + request.eventId);
  }

  /** Sends what is known so far to a client that connects later. */
  replay(socket) {
    for (const context of this.contexts.values()) socket.emit('event.context.new', context);
    for (const event of this.events.values()) socket.emit('event.event.metadata', this.metadata(event));
  }

  attach(socket) {
    socket.emit('event.session.new', {});
    socket.on('session.start', (config, ack) => {
      this.applyConfig(config);
      if (ack) ack({});
      this.replay(socket);
      if (this.onStart) {
        const start = this.onStart;
        this.onStart = null;
        start();
      }
    });
    socket.on('config.change', config => this.applyConfig(config));
    socket.on('config.file.change', change => {
      if (change && change.path && change.reload) this.applyConfig({path: change.path});
    });
    socket.on('file.cache.clear', url => {
      for (const file of this.files.values()) if (file.url === url && file.onCacheClear) file.onCacheClear();
    });
    socket.on('browser.execute', command => this.io.emit('browser.command', command));
    socket.on('source.instrumentationMap.get', (fileIds, ack) => {
      const map = {functionsInFile: 0};
      for (const fileId of fileIds) {
        const file = this.files.get(fileId);
        if (!file) continue;
        map.functionsInFile += file.functionCount;
        for (const id of Object.keys(file.elements)) map[id] = JSON.stringify(file.elements[id]);
      }
      ack(map);
    });
    socket.on('event.get', (request, ack) => this.sendEvent(socket, request, ack));
    socket.on('event.get.cancel', correlationId => this.cancelled.add(correlationId));
    socket.on('fragment.get', (request, ack) => {
      const event = this.findEvent(request);
      const result = {entries: []};
      if (request.fileId) {
        const file = this.files.get(request.fileId);
        if (file) result.source = {fileId: file.fileId, source: file.source, mappedSourceFiles: []};
      }
      if (event) {
        for (const id of request.ids || []) {
          const statement = event.statements[id];
          if (statement) result.entries.push({element: statement.element});
        }
      }
      ack(result);
    });
    socket.on('expression.evaluate', (request, ack) => ack(this.evaluate(request)));
    socket.on('function.search', (request, ack) => ack(this.search(request)));
    socket.on('file.dependency.get', (request, ack) => ack(this.dependencies(request)));
    socket.on('session.save', ack => ack({file: this.save()}));
    socket.on('session.load', (file, ack) => ack({id: this.load(file)}));
  }

  sendEvent(socket, request, ack) {
    const event = this.findEvent(request);
    const entries = event ? event.scopes.map(scope => ({
      id: scope.id, depth: scope.depth, element: scope.element, fileId: scope.fileId, statements: scope.statements,
      returnStatement: scope.returnStatement, args: scope.args, value: scope.value, callerStatement: scope.callerStatement
    })) : [];
    ack(entries.length);
    const correlationId = request.correlationId;
    let chunkId = 0;
    const next = () => {
      if (this.cancelled.has(correlationId)) return;
      if (chunkId * CHUNK_SIZE < entries.length) {
        socket.emit('event.event.data', {correlationId, chunkId, streamId: request.streamId, eventId: request.eventId,
                                         entries: entries.slice(chunkId * CHUNK_SIZE, (chunkId + 1) * CHUNK_SIZE)});
        chunkId++;
        setImmediate(next);
      }
      else {
        socket.emit('event.event.data.end', {correlationId});
      }
    };
    setImmediate(next);
  }

  /** Evaluates the expression in the traced module whose path is the request's file, and lists its value's properties. */
  evaluate(request) {
    const file = [...this.files.values()].find(f => f.url === request.file && f.evaluate);
    if (!file) return {fileNotFound: true, properties: []};
    let value;
    try {
      value = file.evaluate(request.expression);
    }
    catch (e) {
      return {fileNotFound: false, properties: []};
    }
    const properties = [];
    const seen = new Set();
    const streams = [...this.contexts.keys()];
    for (let object = value; object !== null && object !== undefined && object !== Object.prototype &&
                             object !== Function.prototype; object = Object.getPrototypeOf(object)) {
      if (typeof object !== 'object' && typeof object !== 'function') object = Object(object);
      for (const name of Object.getOwnPropertyNames(object)) {
        if (seen.has(name) || name === 'constructor') continue;
        seen.add(name);
        let property;
        try {
          property = object[name];
        }
        catch (e) {
          continue;
        }
        properties.push({name, params: typeof property === 'function' ? paramsOf(property) : null, type: typeName(property),
                         context: streams});
      }
    }
    return {fileNotFound: false, properties};
  }

  search(request) {
    const text = (request.text || '').toLowerCase();
    const matches = [];
    for (const event of this.events.values()) {
      if (event.streamId !== request.streamId) continue;
      for (const scope of event.scopes) {
        const name = this.elements.get(scope.element).name;
        if (name.toLowerCase().includes(text)) matches.push({eventId: event.eventId, scopeId: scope.id, name});
      }
    }
    return {matches};
  }

  /** The files of the stream (or event), each with the files its functions called into and the events it ran in. */
  dependencies(request) {
    const nodes = new Map();
    for (const event of this.events.values()) {
      if (event.streamId !== request.streamId || (request.eventId && event.eventId !== request.eventId)) continue;
      const open = [];
      for (const scope of event.scopes) {
        open.length = scope.depth;
        let node = nodes.get(scope.fileId);
        if (!node) nodes.set(scope.fileId, node = {fileId: scope.fileId, url: this.files.get(scope.fileId).url, dependencies: [], events: []});
        if (!node.events.includes(event.eventId)) node.events.push(event.eventId);
        const caller = open[scope.depth - 1];
        if (caller && caller.fileId !== scope.fileId && !nodes.get(caller.fileId).dependencies.includes(scope.fileId)) {
          nodes.get(caller.fileId).dependencies.push(scope.fileId);
        }
        open[scope.depth] = scope;
      }
    }
    return {nodes: [...nodes.values()]};
  }

  save() {
    const file = path.join(os.tmpdir(), 'trace-' + process.pid + '-' + Date.now() + '.json');
    const files = [...this.files.values()].map(f => ({fileId: f.fileId, url: f.url, source: f.source,
                                                       functionCount: f.functionCount, elements: f.elements}));
    fs.writeFileSync(file, JSON.stringify({contexts: [...this.contexts.values()], files, events: [...this.events.values()]}));
    return file;
  }

  load(file) {
    const trace = JSON.parse(fs.readFileSync(file, 'utf8'));
    this.contexts.clear();
    this.files.clear();
    this.elements.clear();
    this.events.clear();
    for (const f of trace.files) {
      this.files.set(f.fileId, f);
      for (const id of Object.keys(f.elements)) this.elements.set(id, f.elements[id]);
    }
    for (const context of trace.contexts) this.addContext(context);
    for (const event of trace.events) this.addEvent(event);
    return path.basename(file, '.json');
  }
}

function typeName(value) {
  if (value === null) return 'Null';
  if (value === undefined) return 'Undefined';
  if (typeof value === 'function') return 'Function';
  if (Array.isArray(value)) return 'Array';
  if (typeof value === 'object') return (value.constructor && value.constructor.name) || 'Object';
  return typeof value === 'string' ? 'String' : typeof value === 'number' ? 'Number' : typeof value === 'boolean' ? 'Boolean' : typeof value;
}

function paramsOf(fn) {
  const text = Function.prototype.toString.call(fn);
  const match = /^[^(]*\(([^)]*)\)/.exec(text);
  return match ? match[1].split(',').map(s => s.trim()).filter(Boolean).join(', ') : '';
}

/** A short text of a value as the tracer shows it. */
function preview(value) {
  try {
    if (value === undefined) return 'undefined';
    if (value === null) return 'null';
    if (typeof value === 'string') return JSON.stringify(value.length > 100 ? value.slice(0, 100) + '...' : value);
    if (typeof value === 'function') return 'function ' + (value.name || '') + '(' + paramsOf(value) + ')';
    if (Array.isArray(value)) return 'Array(' + value.length + ')';
    if (typeof value === 'object') {
      const keys = Object.keys(value);
      return ((value.constructor && value.constructor.name) || 'Object') + ' {' + keys.slice(0, 5).join(', ') + (keys.length > 5 ? ', ...' : '') + '}';
    }
    return String(value);
  }
  catch (e) {
    return '?';
  }
}

module.exports = {TraceStore, preview, paramsOf};
