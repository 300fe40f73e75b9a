// The debug console page: the view calls these functions by name with the printed entities' properties; clicks go
// back through window.jsBridge (navigate, expand, collapse) when the host has set one.
var stickToEnd = true;
var maxRenderedCount = 0;
var containers = [];
var currentMessage = null;
var lastMessage = null;
var found = [];
var foundIndex = -1;
var callbacks = {};
var lastCallbackId = 0;

function output() {
  return document.getElementById("output");
}

function container() {
  return currentMessage || containers[containers.length - 1] || output();
}

function startMessage(type, level, source) {
  var message = document.createElement("div");
  message.className = "message-wrapper " + level + " " + source + " " + String(type).toLowerCase();
  (containers[containers.length - 1] || output()).appendChild(message);
  currentMessage = message;
  lastMessage = message;
  trimRendered();
}

function startGroup(groupName, collapsed) {
  startMessage("GROUP", "level-log", "source-default");
  var title = document.createElement("div");
  title.className = "group-title";
  title.textContent = groupName;
  var body = document.createElement("div");
  body.className = "group-body" + (collapsed ? " collapsed" : "");
  title.onclick = function () { body.classList.toggle("collapsed"); };
  currentMessage.appendChild(title);
  currentMessage.appendChild(body);
  containers.push(body);
  currentMessage = null;
}

function endGroup() {
  containers.pop();
  currentMessage = null;
}

function startTrace() {
  var trace = document.createElement("div");
  trace.className = "trace";
  container().appendChild(trace);
  containers.push(trace);
  currentMessage = null;
}

function endTrace() {
  endGroup();
}

function render(props) {
  var element = document.createElement("span");
  element.className = props.kind + " " + props.type + (props.hasChildren ? " has-children" : "");
  element.setAttribute("data-id", props.id);
  element.textContent = props.text;
  if (props.style) element.setAttribute("style", props.style);
  if (props.kind === "link") {
    element.className += " link";
    element.onclick = function () { if (window.jsBridge) window.jsBridge.navigate(props.id); };
  }
  else if (props.hasChildren) {
    element.onclick = function () { expand(element, props.id); };
  }
  return element;
}

function expand(element, id) {
  if (!window.jsBridge) return;
  if (!element.classList.toggle("expanded")) {
    element.parentNode.removeChild(element.nextSibling);
    window.jsBridge.collapse(id);
    return;
  }
  var body = document.createElement("div");
  body.className = "group-body";
  element.parentNode.insertBefore(body, element.nextSibling);
  var callbackId = ++lastCallbackId;
  // [true, [{first: props, second: index or null}]] adds children, [false, indices] removes them
  callbacks[callbackId] = function (args) {
    if (!args[0]) return args[1].slice().reverse().forEach(function (i) { body.removeChild(body.children[i]); });
    args[1].forEach(function (child) {
      var line = document.createElement("div");
      line.appendChild(render(child.first));
      body.insertBefore(line, child.second == null ? null : body.children[child.second] || null);
    });
  };
  window.jsBridge.expand(id, callbackId);
}

function callback(callbackId, args) {
  if (callbacks[callbackId]) callbacks[callbackId](args);
}

function print(props) {
  if (!currentMessage && containers.length === 0) startMessage("LOG", "level-log", "source-default");
  container().appendChild(render(props));
  if (stickToEnd) scrollDown();
}

function resolveDeferred(props) {
  var old = document.querySelector('[data-id="' + props.id + '"]');
  if (old) old.parentNode.replaceChild(render(props), old);
}

function increaseLastMessageRepeatCount() {
  if (!lastMessage) return;
  var count = lastMessage.querySelector(".repeat-count");
  if (!count) {
    count = document.createElement("span");
    count.className = "repeat-count";
    count.textContent = "1";
    lastMessage.insertBefore(count, lastMessage.firstChild);
  }
  count.textContent = String(Number(count.textContent) + 1);
}

function clear() {
  output().innerHTML = "";
  containers = [];
  currentMessage = null;
  lastMessage = null;
  found = [];
  foundIndex = -1;
}

function scrollDown() {
  window.scrollTo(0, document.body.scrollHeight);
}

function setStickToEnd(state) {
  stickToEnd = state;
  if (state) scrollDown();
}

function setMaxRenderedCount(count) {
  maxRenderedCount = count;
  trimRendered();
}

function trimRendered() {
  var messages = output().children;
  while (maxRenderedCount > 0 && messages.length > maxRenderedCount) output().removeChild(messages[0]);
}

function updateIcons() {
}

// Marks the messages holding the text; true when one does. An invalid regular expression in the text throws.
function findText(text, caseSensitive) {
  found.forEach(function (element) { element.classList.remove("found", "current"); });
  found = [];
  foundIndex = -1;
  if (!text) return false;
  var pattern = new RegExp(text, caseSensitive ? "" : "i");
  document.querySelectorAll(".message-wrapper").forEach(function (message) {
    if (pattern.test(message.textContent)) {
      message.classList.add("found");
      found.push(message);
    }
  });
  if (found.length > 0) findNext();
  return found.length > 0;
}

function select(index) {
  if (found.length === 0) return;
  if (foundIndex >= 0) found[foundIndex].classList.remove("current");
  foundIndex = (index + found.length) % found.length;
  found[foundIndex].classList.add("current");
  found[foundIndex].scrollIntoView();
}

function findNext() {
  select(foundIndex + 1);
}

function findPrev() {
  select(foundIndex - 1);
}
