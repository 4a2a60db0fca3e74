function stopW() { }
