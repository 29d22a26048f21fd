// Stand-in page bundle (main tabs): the Hippy engine stand-in runs no JavaScript.
