/*
 * Lists the four filter choices a visitor log can apply.
 */
package com.lannoren.vms.ui.log

enum class LogFilter { TODAY, ALL, PENDING, APPROVED }
