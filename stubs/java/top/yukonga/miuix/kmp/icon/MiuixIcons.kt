// Stand-in for the icon set of the miuix UI library (top.yukonga.miuix.kmp.icon), written from
// this app's call sites only: the receiver for the icons in the extended package.
package top.yukonga.miuix.kmp.icon

object MiuixIcons
