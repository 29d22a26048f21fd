// Stand-in core script of the Hippy engine, served by the replacement server: the engine stand-in runs no JavaScript.
