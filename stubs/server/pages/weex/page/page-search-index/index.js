// weex page bundle: page-search-index (the stand-in engine runs no script)
