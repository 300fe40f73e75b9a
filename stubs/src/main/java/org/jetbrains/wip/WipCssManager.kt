// Stand-in for the debugger library's WipCssManager: the page's style sheets (referenced as a type only).
package org.jetbrains.wip

class WipCssManager(val vm: WipVm)
