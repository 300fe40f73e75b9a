// Stand-in for the trace server's tracing runtime: the global __spy that instrumented code calls. A call made
// with no traced call running starts an event; the event ends, and is announced, when that call returns.
'use strict';
const {preview} = require('./store');

class TraceRuntime {
  constructor(store, streamId) {
    this.store = store;
    this.streamId = streamId;
    this.stack = [];
    this.event = null;
    this.nextEventId = 1;
  }

  enter(elementId, args) {
    const element = this.store.elements.get(elementId);
    if (this.stack.length === 0) {
      const limit = this.store.limits.eventLimit;
      const recording = !this.store.isExcluded(element.url) && (!limit || this.store.eventCount(this.streamId) < limit);
      this.event = recording ? {streamId: this.streamId, eventId: String(this.nextEventId++), name: element.name,
                                time: Date.now(), duration: 0, scopes: [], statements: []} : null;
    }
    const event = this.event;
    const parent = this.stack[this.stack.length - 1];
    const callLimit = this.store.limits.callLimit;
    const recorded = event && (!callLimit || event.scopes.length < callLimit) && !this.store.isExcluded(element.url);
    const scope = {
      id: recorded ? event.scopes.length : -1, depth: this.stack.length, element: elementId, fileId: element.fileId,
      statements: [], returnStatement: -1, args: recorded ? args.map(([name, value]) => [name, preview(value)]) : [],
      value: 'undefined', callerStatement: parent && parent.lastStatement !== undefined ? parent.lastStatement : -1,
      recorded
    };
    if (recorded) event.scopes.push(scope);
    this.stack.push(scope);
    return scope;
  }

  s(scope, elementId, isReturn) {
    if (!scope.recorded) return;
    const id = this.event.statements.length;
    this.event.statements.push({element: elementId, scope: scope.id});
    scope.statements.push(id);
    scope.lastStatement = id;
    if (isReturn) scope.returnStatement = id;
  }

  ret(scope, value) {
    if (scope.recorded) scope.value = preview(value);
    return value;
  }

  exit(scope) {
    const index = this.stack.lastIndexOf(scope);
    if (index >= 0) this.stack.length = index;
    delete scope.recorded;
    if (this.stack.length === 0 && this.event) {
      const event = this.event;
      this.event = null;
      event.duration = Date.now() - event.time;
      for (const s of event.scopes) {
        delete s.recorded;
        delete s.lastStatement;
      }
      this.store.addEvent(event);
    }
  }

  scope(fileId, evaluate) {
    const file = this.store.files.get(fileId);
    if (file) file.evaluate = evaluate;
  }
}

module.exports = {TraceRuntime};
