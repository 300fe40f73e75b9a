// Stand-in for the trace server's instrumenter: rewrites a script so that each function call, statement and
// return value is reported to the tracing runtime (the global __spy), and describes the script's functions and
// statements as code elements.
'use strict';
const acorn = require('acorn');

const FUNCTION_TYPES = new Set(['FunctionDeclaration', 'FunctionExpression', 'ArrowFunctionExpression']);

function rangeOf(node) {
  return [node.loc.start.line - 1, node.loc.end.line - 1, node.loc.start.column, node.loc.end.column];
}

function functionName(node, parent) {
  if (node.id && node.id.name) return node.id.name;
  if (parent) {
    if (parent.type === 'VariableDeclarator' && parent.id.type === 'Identifier') return parent.id.name;
    if ((parent.type === 'Property' || parent.type === 'MethodDefinition' || parent.type === 'PropertyDefinition') && parent.key) {
      return parent.key.name || String(parent.key.value);
    }
    if (parent.type === 'AssignmentExpression') {
      const left = parent.left;
      if (left.type === 'Identifier') return left.name;
      if (left.type === 'MemberExpression' && !left.computed) return left.property.name;
    }
  }
  return '(anonymous)';
}

/**
 * Returns {code, elements: {id: element}, functionCount}. Element ids are "<fileId>:f<n>" for functions and
 * "<fileId>:s<n>" for statements.
 */
function instrument(source, fileId, url) {
  const ast = acorn.parse(source, {
    ecmaVersion: 'latest', sourceType: 'script', locations: true,
    allowHashBang: true, allowReturnOutsideFunction: true, allowAwaitOutsideFunction: true
  });
  const inserts = [];
  const elements = {};
  let functionCount = 0;
  let statementCount = 0;
  const add = (pos, text) => inserts.push({pos, text, seq: inserts.length});
  const element = (id, type, node, name) => {
    elements[id] = {id, type, fileId, url, name, range: rangeOf(node)};
  };

  function walk(node, parent, fn) {
    if (!node || typeof node.type !== 'string') return;
    let scopeFn = fn;
    if (FUNCTION_TYPES.has(node.type)) {
      const id = fileId + ':f' + (functionCount++);
      element(id, 'function', node, functionName(node, parent));
      const params = node.params.filter(p => p.type === 'Identifier')
        .map(p => '[' + JSON.stringify(p.name) + ',' + p.name + ']').join(',');
      const enter = 'const __c=__spy.enter(' + JSON.stringify(id) + ',[' + params + ']);try{';
      scopeFn = {id};
      if (node.body.type === 'BlockStatement') {
        add(node.body.start + 1, enter);
        walkChildren(node, scopeFn);
        add(node.body.end - 1, '}finally{__spy.exit(__c)}');
      }
      else {
        add(node.body.start, '{' + enter + 'return __spy.ret(__c,(');
        walkChildren(node, scopeFn);
        add(node.body.end, '))}finally{__spy.exit(__c)}}');
      }
      return;
    }
    if (node.type === 'BlockStatement' && fn) {
      for (const statement of node.body) {
        const sid = fileId + ':s' + (statementCount++);
        const isReturn = statement.type === 'ReturnStatement';
        const firstLine = source.slice(statement.start, statement.end).split('\n')[0].trim();
        element(sid, isReturn ? 'return' : 'statement', statement, firstLine.slice(0, 80));
        add(statement.start, '__spy.s(__c,' + JSON.stringify(sid) + ',' + isReturn + ');');
      }
    }
    if (node.type === 'ReturnStatement' && fn && node.argument) {
      add(node.argument.start, '__spy.ret(__c,(');
      walkChildren(node, fn);
      add(node.argument.end, '))');
      return;
    }
    walkChildren(node, fn);
  }

  function walkChildren(node, fn) {
    for (const key of Object.keys(node)) {
      if (key === 'loc') continue;
      const value = node[key];
      if (Array.isArray(value)) value.forEach(child => walk(child, node, fn));
      else if (value && typeof value.type === 'string') walk(value, node, fn);
    }
  }

  walk(ast, null, null);

  // The module's own evaluator: a closure in its scope, so expressions see its variables later on.
  let evaluatorPos = source.startsWith('#!') ? source.indexOf('\n') + 1 : 0;
  const first = ast.body[0];
  if (first && first.directive) evaluatorPos = first.end;
  add(evaluatorPos, '\n__spy.scope(' + JSON.stringify(fileId) + ',function(__e){return eval(__e)});');

  inserts.sort((a, b) => a.pos - b.pos || a.seq - b.seq);
  let code = '';
  let last = 0;
  for (const insert of inserts) {
    code += source.slice(last, insert.pos) + insert.text;
    last = insert.pos;
  }
  code += source.slice(last);
  return {code, elements, functionCount};
}

module.exports = {instrument};
