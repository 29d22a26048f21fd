// weex page bundle: main-tabs (the stand-in engine runs no script)
