package tv.mirada.iris.android.televisa.remoteControl.googleRemote.views

import android.text.Editable
import android.text.TextWatcher

class RemoteTextWatcher(private val fragment: GoogleRemoteContainerFragment) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    // Changes made while the keyboard is inactive are dropped, and lastText is not updated for
    // them.
    if (fragment.isKeyboardActive) {
      s.toString()
      fragment.presenter?.let {
        val text = s.toString()
        val text_lenght = text.length

        val remote = it.remoteControl
        // When the text grows or keeps its length, the previous text after the common prefix is
        // deleted and the new text after it is sent. For example, "ab" becoming "abcd" sends "cd",
        // and "abc" becoming "axc" sends two deletes and then "xc".
        if (text_lenght >= it.lastText.length) {
          var prev = it.lastText
          // Only the part of the new text that differs from the previous text is sent
          var index: Int
          // This compares references, so equal text held in a different object still runs the loop
          // and ends with index -1.
          if (prev !== text) {
            index = 0
            while (index < prev.length && index < text.length && prev[index] == text[index]) {
              index++
            }
            if (index >= text.length && index >= prev.length) {
              index = -1
            }
          } else {
            index = -1
          }
          val textToSend = if (index == -1) "" else text.substring(index)
          if (index != -1) repeat(prev.length - index) { remote.sendDelete() }
          remote.sendText(textToSend)
        } else {
          // A shrink sends one delete for each character removed.
          repeat(it.lastText.length - text_lenght) { remote.sendDelete() }
        }
        // lastText is updated after both branches, so each comparison uses the last text seen.
        it.lastText = text
      }
    }
  }

  override fun afterTextChanged(s: Editable) {}
}
